/*
 * Local listener that receives the asynchronous JSON reply to a request.
 */
package com.lannoro.vis.services.apcontrolservice.communicatin;

public interface IResponseCallback {
    String getResponseResult(String resultJson);

}
