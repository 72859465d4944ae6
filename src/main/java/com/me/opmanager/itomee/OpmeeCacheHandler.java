package com.me.opmanager.itomee;

public class OpmeeCacheHandler {
}
