package com.example.dragon.common;

/**
 * Server settings shared by every request.
 */
public class Common {
    /**
     * Base URL of the backend; the controller and action follow, as in MIFENG_URL + "Orders&a=getList".
     */
    public static String MIFENG_URL = "http://127.0.0.1:8080/index.php?c=";
}
