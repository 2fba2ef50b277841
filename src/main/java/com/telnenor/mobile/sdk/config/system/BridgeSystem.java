/*
 * Checks, one group type at a time, whether the reflective declarations in the registered
 * collections can be resolved, and caches each result. defineAndVerify sets a fresh BridgeSystem
 * as the Hack assertion handler. It then runs the class, field and method checks of each
 * collection whose GROUP type matches. The handler gathers every reported failure into one
 * exception array, and any gathered failure is thrown after all the checks have run. The handler
 * is cleared and the result is stored in a finally block, so later calls for the same type return
 * the cached answer.
 */
package com.telnenor.mobile.sdk.config.system;

import android.util.Log;

import com.telnenor.mobile.sdk.config.system.bridge.AndroidBridgeHacks;
import com.telnenor.mobile.sdk.config.system.bridge.CMPluginBridge;
import com.telnenor.mobile.sdk.config.system.bridge.FrameworkBridge;
import com.telnenor.mobile.sdk.config.system.bridge.GodModeHacks;
import com.telnenor.mobile.sdk.hack.AssertionArrayException;
import com.telnenor.mobile.sdk.hack.Hack;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class BridgeSystem extends Hack.HackDeclaration implements Hack.AssertionFailureHandler{
    
    public static enum GroupType {
        OS, APP, FRAMEWORK, COMMON
    }
    
    /**
     * Collections are checked in this order, and each one must carry a GROUP annotation because
     * its type is read from that annotation.
     */
    private static final Vector<HackCollection> collections = new Vector<HackCollection>();
    static {
        collections.add(new FrameworkBridge());
        collections.add(new CMPluginBridge());
        collections.add(new AndroidBridgeHacks());
        collections.add(new GodModeHacks());
    }
    
    /**
     * A key that is present means the type has been checked, and its value is the outcome.
     */
    private static final Map<GroupType, Boolean> sIsTypeChecked = new HashMap<GroupType, Boolean>();
    private AssertionArrayException mExceptionArray = null;
    /**
     * When this is true, the handler records nothing, so a check finishes with true even if some
     * lookups fail.
     */
    public static boolean sIsIgnoreFailure = false;
    
    public boolean isTypeAvailable(GroupType type) {
        // A type that has not been checked yet is reported as unavailable.
        return sIsTypeChecked.containsKey(type) ? sIsTypeChecked.get(type) : false;
    }
    
    public boolean isTypeChecked(GroupType type) {
        return sIsTypeChecked.containsKey(type);
    }
    
    public static boolean defineAndVerify(GroupType type) {
        if (sIsTypeChecked.containsKey(type)) {
            return sIsTypeChecked.get(type);
        } else {
            boolean check_ok = false;
            try {
                /**
                 * Android 3.0 (API 11) always fails the check
                 */
                BridgeSystem lookInstance = new BridgeSystem();
                // Failures reported during the checks below go to lookInstance, which collects
                // them instead of acting on each one at once.
                Hack.setAssertionFailureHandler(lookInstance);
                
                // On API 11 a failure is recorded up front, so the result is false unless failures
                // are ignored.
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB) {
                    lookInstance
                            .onAssertionFailure(new HackAssertionException("Hack Assertion Failed: Android OS Version 11"));
                }

                /**
                 * Now begin the real logic
                 */
                for (final HackCollection collection : collections) {
                    final GroupType classType = collection.getClass().getAnnotation(GROUP.class)
                            .TYPE();

                    // Only matching collections run, so defineAndVerify(FRAMEWORK) runs only the
                    // collections annotated FRAMEWORK.
                    if (type == classType) {
                        /**
                         * Check Classes
                         */
                        collection.allClasses();

                        /**
                         * Check Fields
                         */
                        collection.allFields();

                        /**
                         * Check Methods
                         */
                        collection.allMethods();
                    }
                }

                // A non-null array means at least one check failed, and all of those failures are
                // thrown here together.
                if (lookInstance.mExceptionArray != null) {
                    throw lookInstance.mExceptionArray;
                }
                check_ok = true;
            } catch (final HackAssertionException assertionException) {
                Log.e("Hack", "HackAssertionException", assertionException);
                check_ok = false;
            } finally {
                Hack.setAssertionFailureHandler(null);
                // The handler is cleared and the result is cached even when an exception leaves
                // the try block, so the checks for a type run at most once.
                sIsTypeChecked.put(type, check_ok);
            }

            return check_ok;
        }
    }
    
    @Target(value = ElementType.TYPE)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface GROUP {
        GroupType TYPE();
    }
    
    public static interface HackCollection {
        void allClasses();

        void allFields();

        void allMethods();
    }
    
    /**
     * Hack assertion failure handling routine.
     * 
     * @param e
     *            The assertion exception.
     */
    @Override
    public boolean onAssertionFailure(HackAssertionException e) {
        if (BridgeSystem.sIsIgnoreFailure) {
            return true;
        }

        // The array is created on the first failure, so null means nothing has failed.
        if (mExceptionArray == null) {
            mExceptionArray = new AssertionArrayException("BridgeSystem hack failed");
        }

        mExceptionArray.addException(e);
        return true;
    }
}
