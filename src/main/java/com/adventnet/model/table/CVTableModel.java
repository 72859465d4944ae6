package com.adventnet.model.table;

public class CVTableModel
{
}
