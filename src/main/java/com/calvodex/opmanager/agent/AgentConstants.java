package com.calvodex.opmanager.agent;

public class AgentConstants {
}
