/*
 * Reuses the inherited consumption screen, setting query type "3" and its own kind label.
 */
package com.view.mine.member;

/**
 * 代表 直接消费界面：与间接消费界面相同，查询 type=3
 */
public class DirectConsumptionActivity extends IndirectConsumptionActivity {
	public DirectConsumptionActivity() {
		type = "3";
		kind = "直接消费";
	}
}
