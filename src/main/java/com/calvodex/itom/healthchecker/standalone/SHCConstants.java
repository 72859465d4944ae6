package com.calvodex.itom.healthchecker.standalone;

public class SHCConstants {
}
