/*
 * Groups the family members of one generation level into female and male lists, with the level
 * number, a spouse-count maximum, a female count and one middle member.
 */
package com.lorranix.ui.family;

import com.lorranix.db.bean.NewFamilyMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 按照级别来划分家人
 * 
 */

public class FamilyEachLevel {

	// 家人所在级别
	public int level;

	/**
	 * 每个级别中得到的配偶的最大数
	 */
	public int maxSpouseNumber;
	/**
	 * 这个级别总的女孩数
	 */
	public int femalesNumber;
	public NewFamilyMember midMember;

	// 当前级别的所有家人
	public List<NewFamilyMember> females = new ArrayList<NewFamilyMember>();
	public List<NewFamilyMember> males = new ArrayList<NewFamilyMember>();

}
