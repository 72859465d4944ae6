// Stand-in for the patch agent's patch description (com.zoho.delta.agent.PatchInfo).
package com.zoho.delta.agent;

public class PatchInfo {
}
