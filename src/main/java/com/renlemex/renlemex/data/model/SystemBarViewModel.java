/*
 * Shares status-bar and navigation-bar heights as observable Integers; each has no value until
 * something sets it.
 */
package com.renlemex.renlemex.data.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SystemBarViewModel extends ViewModel {
	public MutableLiveData<Integer> statusBarHeight = new MutableLiveData<>();
	public MutableLiveData<Integer> navigationBarHeight = new MutableLiveData<>();
}
