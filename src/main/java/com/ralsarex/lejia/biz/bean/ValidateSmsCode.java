package com.ralsarex.lejia.biz.bean;

/**
 * Reply to the SMS code check; code "0000" means the code is valid.
 */
public class ValidateSmsCode extends ResponseStatusBean {
}
