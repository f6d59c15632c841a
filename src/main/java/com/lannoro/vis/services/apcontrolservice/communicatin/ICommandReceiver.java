/*
 * Local listener that receives command text pushed by the service.
 */
package com.lannoro.vis.services.apcontrolservice.communicatin;

public interface ICommandReceiver
{
    void getCommandText(String jsonData);
}
