package com.adventnet.client.util.web;

public class ExceptionUtils
{
}
