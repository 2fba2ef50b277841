package com.ss.android.newmedia.data;

/**
 * Base of the data providers an app names in BaseAppData.getDataProviderClass().
 */
public class DataProvider {
}
