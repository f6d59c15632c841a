package com.lannoro.vis.services.communicationservice;

import com.lannoro.vis.services.communicationservice.AidlCommandReceiver;
import com.lannoro.vis.services.communicationservice.IResponseResult;

interface ICommunicationService {
    void registCommandReceiver(String key, AidlCommandReceiver receiver);
    String getEagvisClients();
    String request(String targetIp, String command, IResponseResult callback);
}
