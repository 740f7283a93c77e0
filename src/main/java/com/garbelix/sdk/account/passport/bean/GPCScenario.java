package com.garbelix.sdk.account.passport.bean;

/**
 * What the passport page is opened for; the value travels to the page's activity in its params.
 */
public enum GPCScenario {
    /**
     * getScenario() sends 1 or 2 to the page.
     */
    PassportScenarioLogin(1),
    PassportScenarioBinding(2);

    private final int scenario;

    GPCScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
