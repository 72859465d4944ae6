// Stand-in for the versioning library's patch kind (com.zoho.versioning.PatchType).
package com.zoho.versioning;

public enum PatchType {

}
