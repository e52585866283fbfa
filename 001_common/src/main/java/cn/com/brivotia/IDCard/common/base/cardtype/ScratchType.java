/*
 * Defines the scratch-card type, whose cards carry printed digit passwords. generatePassword walks
 * the key-salt chain from the seed, making one password per column. Verification and
 * synchronisation go to the base class's verifyPasswordEventImp and syncCardImp. The type reports
 * itself as printable and as having a card file, allows SYNCHRONIZECARD on top of the base
 * operations, and validateCard flags a card whose counter has gone past its password groups.
 */
package cn.com.brivotia.IDCard.common.base.cardtype;

import cn.com.brivotia.IDCard.common.base.CardType;
import cn.com.brivotia.IDCard.common.crypto.KeySalt;
import cn.com.brivotia.IDCard.common.crypto.Seed;
import cn.com.brivotia.IDCard.common.storager.entity.CardDetailInfo;
import cn.com.brivotia.IDCard.common.storager.entity.CardInfo;

import java.util.Vector;

/**
 * 刮刮卡模式卡类型
 */

public class ScratchType extends CardType{

    // ////////////////////////////////////////////////////
    // 构造函数
    // ////////////////////////////////////////////////////
    /**
     * <strong>
     * 构造函数</strong>
     */
    public ScratchType() {
        super("ScratchType");
        // Auto-activation is off, and the default grid is one cell by one cell; the grid sizes on
        // each card in cdi can differ, and validateCard reads those.
        super.setAutoActive(false);
        /**
         * 设置密码空间
         */
        this.setChallengeNum(1);
        this.setValidLength(0);
        this.setMaxUseNum(0);
        this.setUseChallengeValidity(false);
        this.setChallengeValidity(0);
        this.setPwdRowCount(1);
        this.setPwdColCount(1);
        this.setRowSort(false);
        this.setColSort(false);
        this.setRowScope(" ");
        this.setColScope(" ");
        this.setPwdScope("0123456789");
        this.setTypeMode("SCRATCH");
        this.setAutoWinLen(0);
    }

    //////////////////////////////////////////////////////////////////
    /// 密码卡是否有密码文件
    /////////////////////////////////////////////////////////////////

    @Override
    public boolean isCardPrintable() {
        // Both flags are fixed at true for this type.
        return true;
    }

    @Override
    public boolean hasCardFile() {
        return true;
    }

    
    
    //////////////////////////////////////////////////////////////////
    /// 允许此卡的操作
    /////////////////////////////////////////////////////////////////
    /**
     * <strong>
     * 此对象允许操作</strong>
     */
    private static Vector vtAllowOperate;

    /**
     * <strong>
     * 类初始化</strong>
     */
    static {
        // Filled once when the class loads and shared by all instances; it adds SYNCHRONIZECARD to
        // whatever the base class already allows.
        vtAllowOperate = new Vector();
        vtAllowOperate.add("SYNCHRONIZECARD");
    }

    /**
     * 检查操作是否允许
     * <p>
     * 
     * @param opname 操作名
     * @return 该操作是否允许
     */
    @Override
    public boolean checkOPerate(String opname) {
        // An operation is allowed when either the base class or this list accepts it; a name
        // unknown to both returns false.
        if (!super.checkOPerate(opname)) {
        if (!ScratchType.vtAllowOperate.contains(opname)) {
            return false;
        }
        }
        return true;
    }

    // ///////////////////////////////////////////////////
    // 帮助函数
    // ///////////////////////////////////////////////////
    /**
     * <strong>
     * 目标密码下的密码数量</strong>
     * @return 密码数量
     */
    private int getPwdCount() {
        return this.getPwdColCount() * this.getPwdRowCount();
    }

   
    /**
     * <strong>
     * 由种子生成密码</strong>
     * <p>
     * 
     * @param seed
     *            种子
     */
    @Override
    public String[] generatePassword(Seed seed) throws Exception {
        // The array length is the column count alone, and rows are not multiplied in, so the
        // default one-by-one grid yields a single password.
        String[] passwords = new String[getPwdColCount()];
        // 密码字符范围
        String[] curPasswordScope = this.passwordScopes;
        // 密码长度
        int curPasswordSize = this.getPwdSize();
        // 密钥盐
        KeySalt curKeySalt = seed.getKeySalt();
        // Each pass uses the current salt and then moves to the next, so password i comes from the
        // i-th salt after the seed's own.
        for (int i = 0; i < passwords.length; i++) {
            String onePass = curKeySalt
                    .genPassword(curPasswordScope, curPasswordSize);
            passwords[i] = onePass;
            curKeySalt = curKeySalt.nextKeySalt();
        }
        return passwords;

    }

    /**
     * 同步数据卡
     * 
     * @param cdi 卡数据对象
     * @param password 第一个密码
     * @param nextPassword 第二个密码
     * @return 是否同步成功
     */
    @Override
    public boolean synchronizeCard(CardDetailInfo cdi, String password,
                                   String nextPassword) throws Exception {
        return syncCardImp(cdi, password, nextPassword);
    }

    /**
     * <strong>
     * 验证刮刮卡</strong>
     * <p>
     * 输入数字从1开始(即第一位密码位数)<br>
     * 刮刮卡上标示密码组是从1开始计数的(第一组为1，第二组为2，……)</p>
     * @param cdi 卡数据对象
     * @return int 验证信息
     */
    @Override
    public int validateCard(CardDetailInfo cdi) {

    	// 验证结果信息
        int returnCode = 0;
        // The counter and grid sizes come from cdi, not from this type's defaults. For example, a
        // 10 by 1 card returns 1 with counter 11 and 0 with counter 10.
        int currPasswordIndex = cdi.getCounter();
		//密码组总数
        int pwdCount = cdi.getPwdColCount() * cdi.getPwdRowCount();
		//如果已用密码组数大于密码组总数
        if (currPasswordIndex > pwdCount) {
            returnCode = 1;
        }
        return returnCode;
    }

   
    /**
     * <strong>
     * 验证刮刮卡</strong>
     * <p>
     * </p>
     * @param cdi
     *            卡数据对象
     * @param password
     *            输入密码
     * @return boolean 验证信息
     * @throws Exception 
     *             验证出现异常
     */
    @Override
    public boolean verifyPassword(CardDetailInfo cdi, String[] password)
            throws Exception {
        // The whole check, including any counter update, is done by the base class's
        // verifyPasswordEventImp.
        return verifyPasswordEventImp(cdi, password);
    }

    
    /**
    * * <strong>
     * 格式化卡信息为字符串
     * <p>
     * 
     * @return 格式化字符串
     */
    @Override
    public String toPrintFormat(CardInfo cdi) {
        StringBuffer sb = new StringBuffer();
        // The output is the serial number, one space, then the card password field.
        sb.append(cdi.getCardSN().toString());
        sb.append(" "+cdi.getCardPwd());
        return sb.toString();
    }

}
