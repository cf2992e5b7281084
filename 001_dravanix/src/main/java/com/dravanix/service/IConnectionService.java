package com.dravanix.service;

/**
 * Constant fields are not abstract methods, so this stays a functional interface.
 */
@FunctionalInterface
public interface IConnectionService extends IService {
    /**
     * A test passes only when the result equals this value.
     */
    String SUCCESSFULL_CONNECTION_TEST_RESULT = "OK";
    /**
     * This is one failure value; any other string or any exception also means failure.
     */
    String FAILED_CONNECTION_TEST_RESULT = "FAIL";

    /**
     * Function to test the businesslogic of the connection service.
     * If this function returns "OK"
     * the test was <b>successful</b>.
     * Every exception or an return of <b>NOT</b> "OK"
     * means the test <b>failed</b>.
     *
     * @return "OK" on successful test,
     * otherwise a string descirbing the problem.
     */
    String testConnection();
}
