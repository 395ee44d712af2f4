/*
 * Carries one Friend in a public field for any code that shares this ViewModel.
 */
package com.renlemex.renlemex.data.model;

import androidx.lifecycle.ViewModel;

import com.renlemex.renlemex.data.entity.friend.Friend;

public class FriendViewModel extends ViewModel {
	public Friend friendTransfer;
}
