/*
 * Checks ApiErrorHandler.hasError on Retrofit responses built in place. Only a successful response
 * whose body is non-null and has no error field passes, so a 404, a null body and a set error all
 * count as failures. It also checks that logFailure accepts a null throwable.
 */
package com.dorradex.rocks.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorradex.rocks.api.model.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorHandlerTest {

    /**
     * One request type is reused for every check here.
     */
    private static final ApiErrorHandler.RequestType T = ApiErrorHandler.RequestType.JOIN_GAME;

    @Test
    public void onlyA2xxWithAnErrorFreeBodyPassesAndFailuresMayBeNull() {
        ApiResponse ok = new ApiResponse();
        ApiResponse failed = new ApiResponse();
        failed.error = "email is taken";
        assertFalse(ApiErrorHandler.hasError(Response.success(ok), T));
        assertTrue(ApiErrorHandler.hasError(Response.error(404,
                ResponseBody.create(MediaType.parse("application/json"), "{}")), T));
        assertTrue("callers read body() after a pass", ApiErrorHandler.hasError(Response.success(null), T));
        assertTrue(ApiErrorHandler.hasError(Response.success(failed), T));
        // Callers route their own errors into onFailure(call, null), which logs a null throwable.
        ApiErrorHandler.logFailure(null, T);
    }
}
