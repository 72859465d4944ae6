package com.calvodex.opmanager.agent.utils;

public class AgentUtil {
}
