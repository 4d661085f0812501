/*
 * Holds the one fixed environment constant that ServerConfig.testServer compares against.
 */
package com.torritix.beethoven.config;

/**
 * 服务器切换请在此处配置
 */
final class ServerEnvs {

    static final ServerConfig.ServerEnv SERVER = ServerConfig.ServerEnv.REL;
}
