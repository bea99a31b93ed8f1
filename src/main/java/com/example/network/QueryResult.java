package com.example.network;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a query: one entry per selected column, in SELECT order. Binary columns hold their
 * raw bytes, every other column its text in GBK, and NULL is an empty array.
 */
public class QueryResult {

    public List<byte[]> mResult = new ArrayList<byte[]>();
}
