/*
 * Runtime method annotation whose value is a request code; MyEasyPermission invokes matching
 * no-argument methods once that request is fully granted.
 */
package com.example.zijieyang.mymusicapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限请求的注解，value 为对应的 requestCode
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AfterPermissionGranted {
    int value();
}
