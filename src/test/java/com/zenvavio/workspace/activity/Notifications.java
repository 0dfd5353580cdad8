/*
 * Fakes the phone's SMS and call-log content providers for Robolectric tests. provide() builds one
 * instance and registers it under both the "sms" and "call_log" authorities, and onCreate gives it
 * an in-memory SQLite database with an sms table and a calls table. The chainable sms() and call()
 * methods seed rows. query() picks the table by authority and hands projection, selection, args
 * and sort order to SQLite, so the code under test does its own filtering. Writes through the
 * resolver store nothing.
 */
package com.zenvavio.workspace.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's SMS and call-log providers, for tests: one in-memory database that answers queries
 * on both authorities with the query's own selection.
 */
public class Notifications extends ContentProvider {
	private SQLiteDatabase db;

	static Notifications provide() {
		// setupContentProvider runs onCreate, so db exists before any seeding call.
		Notifications provider = Robolectric.setupContentProvider(Notifications.class, "sms");
		// The same instance answers call_log, so both authorities read one database.
		ShadowContentResolver.registerProviderInternal("call_log", provider);
		return provider;
	}

	/**
	 * Returns this so seeds chain; only valid after provide() has created db.
	 */
	Notifications sms(String address, String body, long date, int read) {
		db.execSQL("INSERT INTO sms (address, body, date, read) VALUES (?, ?, ?, ?)",
				new Object[] { address, body, date, read });
		return this;
	}

	Notifications call(String number, String name, int type, long date, int isNew) {
		db.execSQL("INSERT INTO calls (number, name, type, date, new) VALUES (?, ?, ?, ?, ?)",
				new Object[] { number, name, type, date, isNew });
		return this;
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, so each provider starts empty.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, date INTEGER, body TEXT, person INTEGER,"
				+ " address TEXT, read INTEGER, type INTEGER, thread_id INTEGER)");
		db.execSQL("CREATE TABLE calls (number TEXT, type INTEGER, name TEXT, date INTEGER, new INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Any authority other than "sms", call_log included, reads the calls table.
		return db.query("sms".equals(uri.getAuthority()) ? "sms" : "calls", projection, selection, args, null, null,
				sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts are dropped and return null; tests seed only through sms() and call().
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
