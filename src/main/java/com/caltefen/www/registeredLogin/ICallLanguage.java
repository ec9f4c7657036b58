/*
 * Callback contract that receives a chosen language as a string.
 */
package com.caltefen.www.registeredLogin;

public interface ICallLanguage {
    void sure(String language);
}
