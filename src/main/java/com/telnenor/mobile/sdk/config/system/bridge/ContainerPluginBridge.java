/*
 * Lazily builds one shared bridge that reflectively resolves a view class through the plugin class
 * loader and constructs instances of it. getInstance registers the new bridge as Hack's
 * assertion-failure handler, runs the class, method and field resolution steps, then unregisters
 * it. Failures reported through the handler are gathered into one exception array, and the bridge
 * is cached only when that array stays null. After a failed build the cached field remains null,
 * so the next call tries again.
 */
package com.telnenor.mobile.sdk.config.system.bridge;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.telnenor.mobile.pluginframework.core.PluginFramework;
import com.telnenor.mobile.sdk.config.system.BridgeSystem;
import com.telnenor.mobile.sdk.hack.AssertionArrayException;
import com.telnenor.mobile.sdk.hack.Hack;

public class ContainerPluginBridge implements BridgeSystem.HackCollection,
		Hack.AssertionFailureHandler {
	private AssertionArrayException mExceptionArray = null;
	private static ContainerPluginBridge mBridge;

	private ContainerPluginBridge() {
	}

	/**
	 * Logs and returns null when the plugin framework throws, rather than propagating the
	 * exception.
	 */
	private static ClassLoader getClassLoader() {
		try {
			return PluginFramework.getPluginClassLoader();
		} catch (Exception e) {
			Log.e("wt", "", e);
			return null;
		}
	}

	public static ContainerPluginBridge getInstance() {
		if (mBridge == null) {
			ContainerPluginBridge containerBridge = new ContainerPluginBridge();

			boolean bSuccess = false;
			try {
				Hack.setAssertionFailureHandler(containerBridge);

				containerBridge.allClasses();
				containerBridge.allMethods();
				containerBridge.allFields();

				// Success means no failure reached onAssertionFailure during the three resolution
				// steps.
				bSuccess = containerBridge.mExceptionArray == null;
			} catch (Hack.HackDeclaration.HackAssertionException e) {
				Log.e("Hack", "HackAssertionException", e);
			} finally {
				// Cleared in finally, so the handler is removed even when an assertion exception
				// escapes.
				Hack.setAssertionFailureHandler(null);
				if (bSuccess) {
					mBridge = containerBridge;
				} else {
					if (mBridge != null)
						Log.e("Hack", "Create FeedPluginBridge failed.",
								mBridge.mExceptionArray);
					else if (containerBridge != null)
						Log.e("Hack", "Create FeedPluginBridge failed.",
								containerBridge.mExceptionArray);
				}
			}
		}
		return mBridge;
	}

	private Hack.HackedClass<Object> MunionContainerView;

	@Override
	public void allClasses() {
		MunionContainerView = Hack.into(getClassLoader(),
				"com.taobao.newxp.view.container.MunionContainerView");

	}

	@Override
	public void allMethods() {

	}

	@Override
	public void allFields() {

	}

	public 	View invoke_create_containerview(Context container){
		try {
			// Uses the resolved class's single-Context constructor; it needs a bridge obtained
			// from a successful getInstance.
			return (View) MunionContainerView.constructor(Context.class).getInstance(container);
		} catch (Hack.HackDeclaration.HackAssertionException e) {
			throw new RuntimeException("Hack调用失败" , e);
		}
	}
	@Override
	public boolean onAssertionFailure(Hack.HackDeclaration.HackAssertionException e) {
		// The array is created on the first failure, and each later failure is appended to it.
		if (mExceptionArray == null) {
			mExceptionArray = new AssertionArrayException(
					"FeedPluginBridge hack failed");
		}
		mExceptionArray.addException(e);
		return true;
	}

}
