package com.calvodex.opmanager.server.util;

public class DBQueryUtil {
}
