/*
 * Plain holder for two lists of family members, one to delete and one of direct-line members;
 * despite the "Id" in the names, each list holds whole member objects.
 */
package com.lorranix.ui.family;

import com.lorranix.db.bean.NewFamilyMember;

import java.util.List;

public class DeleteNewFamilyMember {

	private List<NewFamilyMember> deleteMemberId;
	private List<NewFamilyMember> directlineMemberId;

	public List<NewFamilyMember> getDeleteMemberId() {
		return deleteMemberId;
	}

	public void setDeleteMemberId(List<NewFamilyMember> deleteMembers) {
		this.deleteMemberId = deleteMembers;
	}

	public List<NewFamilyMember> getDirectlineMemberId() {
		return directlineMemberId;
	}

	public void setDirectlineMemberId(List<NewFamilyMember> directlineMembers) {
		this.directlineMemberId = directlineMembers;
	}

}
