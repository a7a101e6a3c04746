package com.eltelor.apelonserver.admin.dtd;

/**
 * Anchor of the admin query.dtd and result.dtd resources.
 */
public class DTD
{
}
