package com.calvodex.opmanager.ipmi;

public class IPMIUtil {
}
