/*
 * Names the columns of the app's local database tables as string constants, one nested class per
 * table. Each nested class implements BaseColumns, which adds the _ID and _COUNT names to the ones
 * declared here.
 */
package com.dream.smartcommunity.database;

import android.provider.BaseColumns;

public class Store {

	/**
	 * The user's data.
	 */
	public static class UserColumns implements BaseColumns {
		public static final String ACCOUNT = "account";
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String PASSWORD = "password";
		public static final String NICK_NAME = "nick_name";
		public static final String AVATAR = "avatar";
		public static final String PHONE = "phone";
		public static final String EMAIL = "email";
		public static final String SEX = "sex";
		public static final String BIRTHDAY = "birthday";
		public static final String ACCESS_TOKEN = "access_token";
		/**
		 * create_time is declared in all five column classes, so a query joining two of these
		 * tables must qualify it with its table name.
		 */
		public static final String CREATE_TIME = "create_time";
		public static final String IS_AUTO_LOGIN = "is_auto_login";
		public static final String IS_REMEMBER_PASSWORD = "is_remember_password";
	}

	// 查看阅读过的新闻
	public static class NewsReadColumns implements BaseColumns {
		public static final String NEWS_ID = "news_id";
		public static final String CREATE_TIME = "create_time";
	}

	// 考试打断
	public static class ExamInterruptColumns implements BaseColumns {
		public static final String EXAM_ID = "exam_id";
		public static final String PAPER_ID = "paper_id";
		public static final String CREATE_TIME = "create_time";
	}

	// 课程目录表
	public static class CourseProgramCacheColumns implements BaseColumns {
		public static final String NAME = "name";
		public static final String PROGRAM_ID = "program_id";
		public static final String INFO = "info";
		public static final String IMAGE_1 = "image1";
		public static final String IMAGE_2 = "image2";
		public static final String TOTAL_SIZE = "total_size";
		public static final String CREATE_TIME = "create_time";
	}

	// 课程章节表
	public static class CourseScheduleCacheColumns implements BaseColumns {
		/**
		 * Shares the program_id column name with CourseProgramCacheColumns, so schedule rows can
		 * be matched to their program on this column.
		 */
		public static final String PROGRAM_ID = "program_id";
		public static final String SCHEDULE_ID = "schedule_id";
		public static final String NAME = "name";
		public static final String URL = "url";
		public static final String STATE = "state";
		public static final String FILE_SIZE = "file_size";
		/**
		 * The stored strings here do not match the constant names letter for letter, so code
		 * should refer to these constants rather than typing column names by hand.
		 */
		public static final String DOWNLOADED_SIZE = "download_size";
		public static final String DOWNLOAD_STATE = "download_sate";

		public static final String CREATE_TIME = "create_time";
	}
}
