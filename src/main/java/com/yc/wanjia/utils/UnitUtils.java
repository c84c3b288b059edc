package com.yc.wanjia.utils;

public class UnitUtils {
    /**
     * 厘米转换成英尺
     *
     * @param centimeter 厘米
     * @return 英尺
     */
    public static String cmToFoot(int centimeter) {
        // One foot is 30.48 cm. For example, 180 cm gives 5 feet with 27.6 cm left over, which
        // rounds to 10.9 and then to 11 inches, giving 5'11".
        int foot = (int) (centimeter / 30.48f);
        int inch = (int) (((centimeter % 30.48f) / 30.48f) * 12 + 0.5f);
        // Rounding can yield 12 inches, and this carries it into the foot count, so 182 cm becomes
        // 6'0" rather than 5'12".
        if (inch == 12) {
            foot = foot + 1;
            inch = 0;
        }
        return String.valueOf(foot) + "'" + String.valueOf(inch) + "\"";
    }

    /**
     * 英尺转厘米
     *
     * @param foot 英尺
     * @param inch 英寸
     * @return 厘米
     */
    public static int footToCm(String foot, String inch) {
        // Integer.valueOf throws NumberFormatException on empty or non-numeric input. For example,
        // 5 feet 11 inches gives 152.4 + 27.94 = 180.34, which rounds to 180.
        return (int) (Integer.valueOf(foot) * 30.48f + Integer.valueOf(inch) * 2.54f + 0.5f);
    }


    /**
     * 公里换算成英里
     */
    public static float kmToMale(float km) {
        // The input is rounded to one decimal before converting, then the result is rounded again.
        // For example, 10.04 km becomes 10.0, then 6.2137, then 6.2 miles.
        float male = DecimalUtils.getInstance().roundingToFloat(1, km) * 0.62137119f;
        male = DecimalUtils.getInstance().roundingToFloat(1, male);
        return male;
    }

    /**
     * 英里换算成公里
     */
    public static float maleToKm(float male) {
        // This uses 1.609 rather than the reciprocal of 0.62137119, so converting km to miles and
        // back can drift by 0.1.
        float km = male * 1.609f;
        km = DecimalUtils.getInstance().roundingToFloat(1, km);
        return km;
    }


    /**
     * 厘米转化为英寸
     *
     * @param centimeter 厘米
     * @return 英寸
     */
    public static int cmToInch(int centimeter) {
        // Adding 0.5 before truncating rounds half up only for non-negative input. For negative
        // input it rounds toward zero instead.
        return (int) (centimeter * 0.3937f + 0.5f);
    }


    /**
     * 英寸转化为厘米
     *
     * @param inch 英寸
     * @return 厘米
     */
    public static int inchToCm(int inch) {
        return (int) (inch * 2.54f + 0.5f);
    }


    /**
     * 公斤转化为磅,四舍五入
     *
     * @param kg 公斤
     * @return 磅
     */
    public static int kgToPound(int kg) {
        return (int) (kg * 2.2046f + 0.5f);
    }


    /**
     * 公斤转化为磅
     *
     * @param kg 公斤
     * @return 磅
     */
    public static float kgToPoundFloat(float kg) {
        // This float variant is not rounded. kgToPoundInt rounds the same product.
        return (kg * 2.2046f);
    }

    /**
     * 公斤转化为磅,四舍五入
     *
     * @param kg 公斤
     * @return 磅
     */
    public static int kgToPoundInt(float kg) {
        return (int) (kg * 2.2046f + 0.5f);
    }

    /**
     * 磅转化为公斤,四舍五入
     *
     * @param pound 磅
     * @return 公斤
     */
    public static int poundToKg(int pound) {
        return (int) (pound * 0.4536f + 0.5f);
    }

    /**
     * 磅转化为公斤
     *
     * @param pound 磅
     * @return 公斤
     */
    public static float poundToKgFloat(float pound) {
        return (pound * 0.4536f);
    }

    /**
     * 磅转化为公斤,四舍五入
     *
     * @param pound 磅
     * @return 公斤
     */
    public static int poundToKgInt(float pound) {
        return (int) (pound * 0.4536f + 0.5f);
    }

}
