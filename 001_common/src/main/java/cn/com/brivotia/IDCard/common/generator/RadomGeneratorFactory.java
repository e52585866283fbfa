/*
 * Creates random number generators, either by name through reflection or as a default
 * InfosecRadomGenerator.
 */
package cn.com.brivotia.IDCard.common.generator;

import cn.com.brivotia.IDCard.common.exceptions.RadomGeneratorException;

/**
 * 随机数生成器实例产生类。可以按照名字来产生不同的随机数生成器，默认产生一个最高字节为0的非负整数
 */

public class RadomGeneratorFactory {
    public RadomGeneratorFactory() {
    }

    /**
     * 产生指定名称的RadomGenerator
     *
     * @param name
     * @return RadomGenerator
     * @throws RadomGeneratorException
     */
    public static RadomGenerator getIntance(String name) throws RadomGeneratorException {
        String prefix = "cn.com.brivotia.IDCard.common.generator.";
        // Name "Infosec" loads cn.com.brivotia.IDCard.common.generator.InfosecRadomGenerator.
        String className = prefix + name + "RadomGenerator";
        Class c = null;
        try {
            // The class must sit in this package and its name must end in "RadomGenerator".
            c = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new RadomGeneratorException("class " + className + " not found");
        }

        try {
            // newInstance needs an accessible no-argument constructor. A loaded class that is not
            // a RadomGenerator throws ClassCastException, which is not wrapped.
            RadomGenerator rg = (RadomGenerator) c.newInstance();
            return rg;
        }
        catch (InstantiationException e1) {
            throw new RadomGeneratorException("Get instance error"+e1.getMessage());
        }
        catch (IllegalAccessException e1) {
            throw new RadomGeneratorException("Get instance error"+e1.getMessage());
        }
    }

    /**
     * 产生默认的RadomGenerator
     *
     * @return RadomGenerator
     */
    public static RadomGenerator getIntance() {
        // Builds the default directly, without reflection, so it throws no checked exception.
        return new InfosecRadomGenerator();
    }
}
