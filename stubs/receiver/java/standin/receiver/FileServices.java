// Stand-in for an Enigma2 set-top receiver (not the real device): its FTP server (Apache FtpServer)
// and SSH server (Apache MINA sshd) over the receiver's folder tree. SSH runs the commands the app
// sends (find, df, cp, rm, mkdir, shutdown) against that tree.
package standin.receiver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class FileServices {

    private static final char GLOB = '\u0000';

    public final int ftpPort;
    public final int sshPort;
    private final ReceiverState st;
    private final FtpServer ftp;
    private final SshServer ssh;

    FileServices(ReceiverState state, int sshPort) throws IOException {
        this.st = state;
        this.ftpPort = freePort();
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        server.addListener("default", listener.createListener());
        BaseUser root = new BaseUser();
        root.setName(state.user);
        root.setPassword(state.password);
        root.setHomeDirectory(state.root.getAbsolutePath());
        root.setAuthorities(Collections.singletonList(new WritePermission()));
        try {
            server.getUserManager().save(root);
            ftp = server.createServer();
            ftp.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
        ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1");
        ssh.setPort(sshPort);
        ssh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(state.root.getParentFile(),
                state.root.getName() + "-hostkey.ser").toPath()));
        ssh.setPasswordAuthenticator((user, password, session) -> st.user.equals(user) && st.password.equals(password));
        ssh.setCommandFactory((channel, command) -> new ShellCommand(command));
        ssh.start();
        this.sshPort = ssh.getPort();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    void stop() {
        ftp.stop();
        try {
            ssh.stop(true);
        } catch (IOException e) {
            // stopping anyway
        }
    }

    /** Runs one command line; returns its exit status and writes its output. */
    int run(String commandLine, StringBuilder out) throws IOException {
        List<String> args = split(commandLine);
        if (args.isEmpty()) {
            return 1;
        }
        switch (args.get(0)) {
            case "find": {
                File start = st.file(args.get(1));
                if (!start.isDirectory()) {
                    return 1;
                }
                List<File> dirs = new ArrayList<>();
                collectDirs(start, dirs);
                for (File d : dirs) {
                    out.append(receiverPath(d)).append('\n');
                }
                return 0;
            }
            case "df": {
                File f = st.file(args.get(1));
                long total = f.getTotalSpace() / 1000;
                long free = f.getUsableSpace() / 1000;
                out.append("Filesystem     1K-blocks      Used Available Use% Mounted on\n");
                out.append(String.format("/dev/sda1 %d %d %d %d%% /media/hdd%n", total, total - free, free,
                        total == 0 ? 0 : (total - free) * 100 / total));
                return 0;
            }
            case "cp":
            case "rm": {
                boolean copy = args.get(0).equals("cp");
                List<File> sources = expand(args.get(1));
                File dest = copy ? st.file(args.get(2)) : null;
                if (sources.isEmpty() || (copy && !dest.isDirectory())) {
                    return 1;
                }
                for (File f : sources) {
                    if (copy) {
                        Files.copy(f.toPath(), new File(dest, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } else if (!f.delete()) {
                        return 1;
                    }
                }
                return 0;
            }
            case "mkdir":
                return st.file(args.get(args.size() - 1)).mkdirs() ? 0 : 1;
            case "shutdown":
                st.rebooted = true;
                return 0;
            default:
                out.append(args.get(0)).append(": not found\n");
                return 127;
        }
    }

    private void collectDirs(File dir, List<File> dirs) {
        dirs.add(dir);
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            java.util.Arrays.sort(children);
            for (File c : children) {
                collectDirs(c, dirs);
            }
        }
    }

    private String receiverPath(File f) {
        return "/" + st.root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** A path whose unquoted '*' matches any run of characters in the last name. */
    private List<File> expand(String arg) {
        List<File> files = new ArrayList<>();
        if (arg.indexOf(GLOB) < 0) {
            File f = st.file(arg);
            if (f.exists()) {
                files.add(f);
            }
            return files;
        }
        int slash = arg.lastIndexOf('/');
        File dir = st.file(arg.substring(0, slash + 1));
        List<String> parts = new ArrayList<>();
        for (String part : arg.substring(slash + 1).split(String.valueOf(GLOB), -1)) {
            parts.add(Pattern.quote(part));
        }
        Pattern p = Pattern.compile(String.join(".*", parts));
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isFile() && p.matcher(f.getName()).matches()) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    /** Splits a command line as a POSIX shell would for these commands: quotes and unquoted globs. */
    static List<String> split(String line) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = null;
        boolean single = false, dbl = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (single) {
                if (c == '\'') {
                    single = false;
                } else {
                    cur.append(c);
                }
            } else if (dbl) {
                if (c == '"') {
                    dbl = false;
                } else {
                    cur.append(c);
                }
            } else if (Character.isWhitespace(c)) {
                if (cur != null) {
                    args.add(cur.toString());
                    cur = null;
                }
            } else {
                if (cur == null) {
                    cur = new StringBuilder();
                }
                if (c == '\'') {
                    single = true;
                } else if (c == '"') {
                    dbl = true;
                } else if (c == '*') {
                    cur.append(GLOB);
                } else if (c == '\\' && i + 1 < line.length()) {
                    cur.append(line.charAt(++i));
                } else {
                    cur.append(c);
                }
            }
        }
        if (cur != null) {
            args.add(cur.toString());
        }
        return args;
    }

    private class ShellCommand implements Command {
        private final String commandLine;
        private OutputStream out;
        private ExitCallback exit;

        ShellCommand(String commandLine) {
            this.commandLine = commandLine;
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exit = callback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            new Thread(() -> {
                int status;
                StringBuilder text = new StringBuilder();
                try {
                    synchronized (st) {
                        status = run(commandLine, text);
                    }
                    out.write(text.toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException | RuntimeException e) {
                    status = 1;
                }
                exit.onExit(status);
            }, "standin-ssh").start();
        }

        @Override
        public void destroy(ChannelSession channel) {
        }
    }
}
