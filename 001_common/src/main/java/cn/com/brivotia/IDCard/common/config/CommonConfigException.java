/*
 * Thrown when the configuration document lacks its root, storager or crypto element.
 */
package cn.com.brivotia.IDCard.common.config;

public class CommonConfigException extends Exception {
    public CommonConfigException() {
        super();
    }

    public CommonConfigException(String msg) {
        super(msg);
    }
}
