package com.handmark.pulltorefresh.library;

/**
 * Stand-in for the pull-to-refresh library's loading indicator.
 */
public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
