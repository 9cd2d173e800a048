/*
 * Reuses the inherited member screen, setting query type "1" and its own kind label.
 */
package com.view.mine.member;

/**
 * 代表 直接会员界面：与间接会员界面相同，查询 type=1
 */
public class DirectMemberActivity extends IndirectMemberActivity {
	public DirectMemberActivity() {
		type = "1";
		kind = "直接会员";
	}
}
