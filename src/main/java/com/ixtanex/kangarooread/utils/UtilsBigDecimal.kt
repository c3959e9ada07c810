package com.ixtanex.kangarooread.utils

import java.math.BigDecimal

object UtilsBigDecimal {

    /***
     * 定义保留小数位
     */
    const val DECIMAL_POINT_NUMBER = 2

    /**
     * 提供精确的加法运算。
     *
     * @param d1 被加数
     * @param d2 加数
     * @return 和
     */
    @JvmStatic
    fun add(d1: Double, d2: Double): Double {
        // BigDecimal.valueOf uses the Double's shortest decimal form, so 0.1 stays 0.1
        // before the truncation below.
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        // ROUND_DOWN truncates toward zero to two places: 1.239 gives 1.23, -1.239 gives -1.23.
        return b1.add(b2).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }

    /**
     * 提供精确的减法运算。
     *
     * @param d1 被减数
     * @param d2 减数
     * @return 差
     */
    @JvmStatic
    fun sub(d1: Double, d2: Double): Double {
        val b1 = BigDecimal.valueOf(d1)
        val b2 = BigDecimal.valueOf(d2)
        return b1.subtract(b2).setScale(DECIMAL_POINT_NUMBER, BigDecimal.ROUND_DOWN).toDouble()
    }

    /**
     * 提供精确的乘法运算。
     *
     * @param d1 被乘数
     * @param d2 乘数
     * @return 积
     */
    @JvmStatic
    fun mul(d1: Double, d2: Double, decimalPoint: Int): Double {
        val b1 = BigDecimal(d1)
        val b2 = BigDecimal(d2)
        // Scale is the caller's decimalPoint, truncated rather than rounded.
        return b1.multiply(b2).setScale(decimalPoint, BigDecimal.ROUND_DOWN).toDouble()
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，由decimalPoint参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param d1    被除数
     * @param d2    除数
     * @param decimalPoint 表示需要精确到小数点以后几位
     * @return 两个参数的商
     */
    @JvmStatic
    fun div(d1: Double, d2: Double, decimalPoint: Int): Double {
        val b1 = BigDecimal(d1)
        val b2 = BigDecimal(d2)
        // Throws ArithmeticException when d2 is 0.
        return b1.divide(b2, decimalPoint, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * 提供精确的乘法运算，
     *
     * @param d1     被乘数
     * @param d2     乘数
     * @param decimalPoint 保留几位小数点
     * @return 积
     */
    @JvmStatic
    fun mul(d1: String, d2: String, decimalPoint: Int): Double {
        // Strings give exact decimals, so "0.1" stays 0.1; unlike the Double overload, this rounds
        // half up, e.g. 1.005 at 2 places gives 1.01. Non-numeric text throws
        // NumberFormatException.
        val b1 = BigDecimal(d1)
        val b2 = BigDecimal(d2)
        return b1.multiply(b2).setScale(decimalPoint, BigDecimal.ROUND_HALF_UP).toDouble()
    }
}
