/*
 * Single-method callback that hands a Service.Product, a Beneficiary, a PlanValue and an int plan
 * type together to its implementer.
 */
package com.quavirex.payvice.callbacks;

import com.quavirex.payvice.commons.PlanValue;
import com.quavirex.payvice.commons.Service;
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary;

public interface OnPlanInputFragmentInteractionListener {
    void onPlanInputFragmentInteraction(Service.Product product, Beneficiary beneficiary, PlanValue planValue, int planType);
}
