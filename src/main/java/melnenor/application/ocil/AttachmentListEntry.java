/*
 * Pairs an artifact result with a flag recording whether it is attached; both fields are public
 * and mutable.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.ArtifactResult;

public class AttachmentListEntry
{
  public boolean attached;

  public ArtifactResult artifact;

  public AttachmentListEntry(ArtifactResult art, boolean att)
  {
    artifact = art;
    attached = att;
  }

}
