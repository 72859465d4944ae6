/*
 * Describes one join for TPIDao: the base and referenced tables, the join type, and either a
 * criteria list or matching base and referenced column arrays. Each constructor fills one form and
 * sets the other form's fields to null, and TPIDao.toJoin uses the criteria whenever they are
 * non-null, else the column pairs. In TPIDao.joinedRows a join is followed only once its base
 * table was reached, so the order of joins in a list matters.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

/**
 * A join of baseTable to referencedTable, either on criteria or on column pairs; joinType is
 * Join.INNER_JOIN or Join.LEFT_JOIN.
 */
public class TPIJoinModel implements TPIModelInterface {

	private final String baseTable;
	private final String referencedTable;
	/**
	 * Criteria without a table name refer to baseTable when TPIDao builds the join.
	 */
	private final TPIModelList<TPICriteriaModel> criteria;
	private final String[] baseColumns;
	private final String[] referencedColumns;
	private final int joinType;

	public TPIJoinModel(String baseTable, String referencedTable, TPIModelList<TPICriteriaModel> criteria, int joinType) {
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.criteria = criteria;
		this.baseColumns = null;
		this.referencedColumns = null;
		this.joinType = joinType;
	}

	public TPIJoinModel(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.criteria = null;
		this.baseColumns = baseColumns;
		this.referencedColumns = referencedColumns;
		this.joinType = joinType;
	}

	public String getBaseTable() {
		return baseTable;
	}

	public String getReferencedTable() {
		return referencedTable;
	}

	public TPIModelList<TPICriteriaModel> getCriteria() {
		return criteria;
	}

	public String[] getBaseColumns() {
		return baseColumns;
	}

	public String[] getReferencedColumns() {
		return referencedColumns;
	}

	public int getJoinType() {
		return joinType;
	}
}
