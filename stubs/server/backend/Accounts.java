/*
 * Part of the backend stand-in: the accounts both the training and the cloud parts log in with.
 * The login name is the SSO name (sent as name, idcard, login_name, loginName or username).
 */
package backend;

import java.util.ArrayList;
import java.util.List;

public final class Accounts {

	/** One person. role is the SSO status: 1 student, 2, 3 or 4 staff. */
	public static final class Account {
		public final int id;
		public final String uuid;
		public final String login;
		public String password;
		public final String realname;
		public final int role;
		public final String sex;
		public final String mobile;
		public final String email;
		/** C3 userStatus: 1 active. */
		public int active = 1;
		/** S1 then asks for a new password (an initial one), until S2 changes it. */
		public boolean mustChangePassword;

		Account(int id, String login, String password, String realname, int role, String sex, String mobile) {
			this.id = id;
			this.uuid = "u-" + id;
			this.login = login;
			this.password = password;
			this.realname = realname;
			this.role = role;
			this.sex = sex;
			this.mobile = mobile;
			this.email = login + "@mail.local";
		}
	}

	private final List<Account> accounts = new ArrayList<Account>();

	Accounts() {
		accounts.add(new Account(101, "student", "123456", "张明", 1, "男", "13800000001"));
		accounts.add(new Account(102, "student2", "123456", "李华", 1, "女", "13800000002"));
		accounts.add(new Account(103, "student3", "123456", "王芳", 1, "女", "13800000003"));
		accounts.add(new Account(201, "teacher", "123456", "陈老师", 2, "男", "13900000001"));
		accounts.add(new Account(301, "staff", "123456", "赵主任", 3, "女", "13900000002"));
		Account newcomer = new Account(104, "newcomer", "000000", "刘新", 1, "男", "13800000004");
		newcomer.mustChangePassword = true;
		accounts.add(newcomer);
	}

	public List<Account> all() {
		return accounts;
	}

	/** By login name, or null. */
	public Account byLogin(String login) {
		for (Account a : accounts) {
			if (a.login.equals(login)) {
				return a;
			}
		}
		return null;
	}

	/** By id (the user_id both parts send), or null. */
	public Account byId(String id) {
		for (Account a : accounts) {
			if (String.valueOf(a.id).equals(id == null ? null : id.trim())) {
				return a;
			}
		}
		return null;
	}
}
