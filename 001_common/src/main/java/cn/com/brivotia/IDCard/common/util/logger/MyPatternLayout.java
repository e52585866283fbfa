package cn.com.brivotia.IDCard.common.util.logger;

import org.apache.log4j.PatternLayout;

/**
 * 〈PatternLayout扩展功能〉
 * 添加日志文件的头信息（Header）
 *
 */
public class MyPatternLayout extends PatternLayout {

    /**
     * 默认无参构造方法
     */
    public MyPatternLayout() {
    }

    /**
     * Header
     */
    private String Header = null;

    /**
     * 根据输入的参数构造一个MyPatternLayout对象
     * @param pattern String
     */
    public MyPatternLayout(String pattern) {
        super(pattern);
    }

    /**
     * SetHeader
     * @param _header String
     */
    public void SetHeader(String _header) {
        Header = _header;

    }

    /**
     * 获取Header
     * @return String
     */
    public String getHeader() {
        // This overrides the layout header, which log4j writes when output starts; null, the
        // default, writes no header.
        return Header;
    }

    /**
     * 静态方法
     * @param args String[]
     */
    public static void main(String[] args) {
    }

}
