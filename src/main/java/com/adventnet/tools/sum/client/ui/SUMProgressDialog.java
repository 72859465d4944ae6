package com.adventnet.tools.sum.client.ui;

public class SUMProgressDialog
{
}
