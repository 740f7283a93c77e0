/*
 * Collects a GPCIncident and reports completion through an OnCollectListener.
 */
package com.garbelix.sdk.incident.service;

import com.garbelix.sdk.incident.GPCIncident;

public interface IncidentService {

    void collect(GPCIncident incident, OnCollectListener listener);
}
