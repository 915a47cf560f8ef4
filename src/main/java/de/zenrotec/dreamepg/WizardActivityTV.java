/*
 * Runs the wizard with SetupWizard pages and always in profile mode, so onCreate builds
 * SetupWizard unless a stream, FTP or picon extra is set.
 */
package de.zenrotec.dreamepg;

import app.wizard.core.WizardGroup;
import app.listeners.SetupWizard;

public class WizardActivityTV extends WizardActivityMaterial {

  @Override
  public WizardGroup createDefaultModel() {
    return new SetupWizard(this);
  }

  @Override
  public boolean isProfileMode() {
    return true;
  }

  @Override
  public WizardGroup createProfileModel() {
    return new SetupWizard(this);
  }

}
