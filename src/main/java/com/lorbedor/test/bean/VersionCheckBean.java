/*
 * Serializable version-check result whose defaults are code -100001, empty msg and data false.
 */
package com.lorbedor.test.bean;

import java.io.Serializable;

public class VersionCheckBean implements Serializable {

    public int code=-100001;
    public String msg="";
    public boolean data=false;


}
