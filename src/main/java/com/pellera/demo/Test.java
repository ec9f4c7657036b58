/*
 * Prints the UTF-8 byte count of a fixed string.
 */
package com.pellera.demo;

import java.nio.charset.StandardCharsets;

public class Test {
    public static void main(String[] args) {
        System.out.println("HWAI#20190719".getBytes(StandardCharsets.UTF_8).length);
    }
}
