/*
 * Serializable contract for an app entry: its id, URL and name.
 */
package com.jaltezo.core.entity;

import java.io.Serializable;

public interface ApplicationInfo extends Serializable {

    public String getApkId();

    public String getUrl();

    public String getName();

}
