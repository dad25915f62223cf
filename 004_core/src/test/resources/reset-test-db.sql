DROP DATABASE IF EXISTS tlog_test;
CREATE DATABASE tlog_test;
USE tlog_test;
