package com.example.baoguangtiyu.model;

/**
 * Gson target of StringUtil.jsonToSportVo. No caller reads a member.
 */
public class SportVo {
}
