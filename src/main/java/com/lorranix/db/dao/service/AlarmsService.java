package com.lorranix.db.dao.service;

/**
 * Declares no members, so it offers no operations yet.
 */
public class AlarmsService {
}
