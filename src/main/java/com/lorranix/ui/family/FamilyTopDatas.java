/*
 * Holds the summary of a whole family tree: the highest and lowest level, the difference between
 * them, the largest female count found on any level, and the groups of members for each level.
 * Callers set every field through its setter. The counts start at 0 and the level list stays null
 * until it is set.
 */
package com.lorranix.ui.family;

import java.util.List;

/**
 * 存放树信息，树层数等信息
 * 
 */

public class FamilyTopDatas {

	/**
	 * 家人当前的最大级别，从下往上
	 */
	private int maxLevel = 0;
	/**
	 * 家人当前的最小级别，从下往上
	 */
	private int minLevel = 0;
	/**
	 * 最大和最小家人级别之差
	 */
	private int levelNumber = 0;
	/**
	 * 每个级别的所有家人中最大的女孩数
	 */
	private int maxFemaleNumber = 0;
	/**
	 * 按照级别来存放家人
	 */
	private List<FamilyEachLevel> familyLevelList;

	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}

	public int getLevelNumber() {
		return levelNumber;
	}

	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	public int getMaxFemaleNumber() {
		return maxFemaleNumber;
	}

	public void setMaxFemaleNumber(int maxFemaleNumber) {
		this.maxFemaleNumber = maxFemaleNumber;
	}

	public List<FamilyEachLevel> getFamilyLevelList() {
		return familyLevelList;
	}

	public void setFamilyLevelList(List<FamilyEachLevel> familyLevelList) {
		this.familyLevelList = familyLevelList;
	}

}
