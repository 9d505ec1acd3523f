package org.telnotro.stubs.ons;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.slf4j.LoggerFactory;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the ONS message queue service (Aliyun ONS cannot be had here): an Apache RocketMQ name server
 * (127.0.0.1:9876) and broker (127.0.0.1:10911, also 10909 and 10912) from Maven Central, started in this JVM,
 * plus the address endpoint http://127.0.0.1:9880/ that ons.addr and topic.&lt;alias&gt;.addr point at: ons-client
 * reads the name server address from the body of that URL. The endpoint answers only once the broker has
 * registered. Topics and consumer groups are created on first use; the broker runs without ACL, so any
 * non-empty AccessKey/SecretKey pass. Its store lives in a new temporary folder, removed on exit.
 * Start: mvn -f stubs/ons/pom.xml -q compile exec:exec
 */
public class OnsServer {

	public static void main(String[] args) throws Exception {
		((ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT")).setLevel(ch.qos.logback.classic.Level.ERROR);
		// as NamesrvStartup and BrokerStartup do: the name server reads the broker's topics only from a current version
		System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
		Path home = Files.createTempDirectory("wdk-ons");
		String nsaddr = "127.0.0.1:9876";

		NamesrvConfig nc = new NamesrvConfig();
		nc.setRocketmqHome(home.toString());
		nc.setKvConfigPath(home + File.separator + "kvConfig.json");
		nc.setConfigStorePath(home + File.separator + "namesrv.properties");
		NettyServerConfig nsc = new NettyServerConfig();
		nsc.setListenPort(9876);
		NamesrvController namesrv = new NamesrvController(nc, nsc);
		if (!namesrv.initialize()) throw new IllegalStateException("name server did not initialize");
		namesrv.start();

		BrokerConfig bc = new BrokerConfig();
		bc.setRocketmqHome(home.toString());
		bc.setNamesrvAddr(nsaddr);
		bc.setBrokerIP1("127.0.0.1");
		bc.setBrokerName("wdk-broker");
		bc.setAutoCreateTopicEnable(true);
		bc.setAutoCreateSubscriptionGroup(true);
		NettyServerConfig bsc = new NettyServerConfig();
		bsc.setListenPort(10911);
		MessageStoreConfig ms = new MessageStoreConfig();
		ms.setStorePathRootDir(home + File.separator + "store");
		ms.setStorePathCommitLog(home + File.separator + "store" + File.separator + "commitlog");
		ms.setMappedFileSizeCommitLog(16 * 1024 * 1024);
		ms.setMappedFileSizeConsumeQueue(30000 * 20);
		ms.setMaxHashSlotNum(10000);
		ms.setMaxIndexNum(40000);
		ms.setHaListenPort(10912);
		BrokerController broker = new BrokerController(bc, bsc, new NettyClientConfig(), ms);
		if (!broker.initialize()) throw new IllegalStateException("broker did not initialize");
		broker.start();

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9880), 0);
		http.createContext("/", ex -> {
			byte[] body = nsaddr.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(body); }
		});
		http.start();

		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			http.stop(0);
			broker.shutdown();
			namesrv.shutdown();
			try (var files = Files.walk(home)) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		System.out.println("ONS stand-in ready: name server " + nsaddr + ", address endpoint http://127.0.0.1:9880/, store " + home);
	}
}
