package com.adventnet.netflow.utils;

/**
 * The report query parts for SQL Server and PostgreSQL; the device list conditions of
 * GenerateQueryHandler are plain SQL that both take as they are.
 */
public class MssqlGenerateQueryHandler extends GenerateQueryHandler
{
}
