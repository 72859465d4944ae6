package com.calvodex.opmanager.server.lazyloading;

public class ReportLazyLoadingTask {
}
