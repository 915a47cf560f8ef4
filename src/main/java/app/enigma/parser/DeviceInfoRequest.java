/*
 * Builds one NetworkInfo2 from the device info. Each start of e2frontend, e2hdd or e2interface
 * adds a new Channel2, StorageInfo or Endpoint to its list. It also makes that object the current
 * part, and the closing element clears it again. While a part is set, values go to it by its type;
 * otherwise they fill the top-level version and model fields.
 */
package app.enigma.parser;

import org.xml.sax.Attributes;

import app.model2.Channel2;
import app.model2.Endpoint;
import app.model2.NetworkInfo2;
import app.model2.StorageInfo;

/**
 * Reads /web/deviceinfo into NetworkInfo2: versions and model, the tuners (e2frontend), the
 * disks (e2hdd: model, capacity, free space) and the network interfaces (e2interface).
 */
public class DeviceInfoRequest extends PlainResultParser {
    /**
     * Holds the sub-element being read, or null at top level; its type decides where value()
     * writes.
     */
    public Object part;

    public DeviceInfoRequest(String element) {
        super(element);
    }

    @Override
    public Object create(Attributes attributes) {
        return new NetworkInfo2();
    }

    @Override
    public void open(String name, Attributes attributes) {
        NetworkInfo2 info = (NetworkInfo2) item;
        if ("e2frontend".equals(name)) {
            Channel2 tuner = new Channel2();
            info.channels.add(tuner);
            part = tuner;
        } else if ("e2hdd".equals(name)) {
            StorageInfo disk = new StorageInfo();
            info.disks.add(disk);
            part = disk;
        } else if ("e2interface".equals(name)) {
            Endpoint endpoint = new Endpoint();
            info.addresses.add(endpoint);
            part = endpoint;
        }
    }

    @Override
    public void value(String name, String value) {
        NetworkInfo2 info = (NetworkInfo2) item;
        // The same tag means different things per part: e2model is a tuner's type but a disk's
        // label, and e2name names either a tuner or an interface.
        if (part instanceof Channel2) {
            Channel2 tuner = (Channel2) part;
            if ("e2name".equals(name)) {
                tuner.name = value;
            } else if ("e2model".equals(name)) {
                tuner.type = value;
            }
        } else if (part instanceof StorageInfo) {
            StorageInfo disk = (StorageInfo) part;
            if ("e2model".equals(name)) {
                // For a disk, the model goes into label, the capacity text into name and the free
                // space text into size, each kept as the receiver sent it.
                disk.label = value;
            } else if ("e2capacity".equals(name)) {
                disk.name = value;
            } else if ("e2free".equals(name)) {
                disk.size = value;
            }
        } else if (part instanceof Endpoint) {
            Endpoint endpoint = (Endpoint) part;
            if ("e2name".equals(name)) {
                endpoint.name = value;
            } else if ("e2mac".equals(name)) {
                endpoint.mac = value;
            } else if ("e2ip".equals(name)) {
                endpoint.address = value;
            } else if ("e2netmask".equals(name)) {
                endpoint.netmask = value;
            }
        } else if ("e2webifversion".equals(name)) {
            info.gateway = value;
            info.webIfVersion = value;
        } else if ("e2enigmaversion".equals(name)) {
            info.e2Version = value;
        } else if ("e2imageversion".equals(name)) {
            info.imageVersion = value;
        } else if ("e2devicename".equals(name)) {
            // The device name is written to both model and name.
            info.model = value;
            info.name = value;
        }
    }

    @Override
    public void close(String name) {
        // Only these three elements clear part. Values read after them go back to the top-level
        // fields.
        if ("e2frontend".equals(name) || "e2hdd".equals(name) || "e2interface".equals(name)) {
            part = null;
        }
    }
}
