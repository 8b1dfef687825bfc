// Stand-in for the Chartboost SDK's age-gate confirmation, the top-level class that AdManager$6 imports.
package com.chartboost.sdk;

public interface Chartboost$CBAgeGateConfirmation {
}
